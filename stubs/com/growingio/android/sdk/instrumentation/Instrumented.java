/*
 * Stand-in for the GrowingIO SDK's marker annotation (an analytics service, not rebuilt).
 */
package com.growingio.android.sdk.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
