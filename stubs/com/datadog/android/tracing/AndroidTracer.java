// Stand-in for the Datadog SDK v1 AndroidTracer (not served here): an OpenTracing tracer that records nothing.
package com.datadog.android.tracing;

import io.opentracing.Tracer;
import io.opentracing.noop.NoopTracerFactory;

public final class AndroidTracer {

    private AndroidTracer() {
    }

    public static final class Builder {
        public Tracer build() {
            return NoopTracerFactory.create();
        }
    }
}
