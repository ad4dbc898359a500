package com.google.devtools.build.android.desugar.runtime;

/**
 * Replacement for the desugar runtime's ThrowableExtension, which Android's build tools insert
 * and no registry serves: prints the throwable with its suppressed ones, as the JVM does.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
