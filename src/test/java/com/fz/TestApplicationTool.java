/*
 * Resets global state around ApplicationTool's start. The EventBus singleton is cleared and
 * SoLoader is switched to test mode before the start, and Fresco is rebuilt after it.
 */
package com.fz;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The app's Application in every test, with what the JVM host needs: SoLoader in test mode (no
 * native library dir here), Fresco on Java-heap memory (its native memory needs a .so), and a
 * fresh EventBus, as in a new process (the old one's main-thread poster may hold a message that
 * Robolectric dropped between tests, and would then deliver nothing more).
 */
public class TestApplicationTool extends ApplicationTool {
    @Override
    public void onCreate() {
        try {
            // Nulling the static defaultInstance makes the next EventBus.getDefault() create a new
            // bus; if the field is missing, the start fails with IllegalStateException.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        super.onCreate();
        // Shut down first, so that initialize replaces the earlier pipeline with the heap-memory
        // one.
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build());
    }
}
