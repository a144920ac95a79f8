// Stand-in for EasyFloat (com.github.princekin-f:EasyFloat), which no registry here serves:
// called once with the inflated float layout, to bind its views.
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {

    void invoke(View view);
}
