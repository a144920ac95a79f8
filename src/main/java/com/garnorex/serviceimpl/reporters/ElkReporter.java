package com.garnorex.serviceimpl.reporters;

/**
 * Source name of the mesh feature ELK entries (ElkLogBuilder.create(ElkReporter.class)).
 */
public class ElkReporter {
}
