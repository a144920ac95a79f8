// Stand-in for the SensorsData SDK's marker annotation (put on methods its build plugin
// instrumented), which no registry here serves.
package com.sensorsdata.analytics.android.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface SensorsDataInstrumented {
}
