/*
 * Checks, with the agent loaded, the order of archives that a JarLauncher puts on its class path:
 * built on an exploded directory holding an empty BOOT-INF/classes, the launcher's own archive
 * must come first and the classes directory second. Reflection reaches JarLauncher's non-public
 * Archive constructor and the iterator method declared on its superclass.
 */
package org.calsadex.agent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.loader.JarLauncher;
import org.springframework.boot.loader.archive.Archive;
import org.springframework.boot.loader.archive.ExplodedArchive;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs under failsafe with the built agent jar attached by -javaagent.
 */
class JarLauncherAgentIT {

    @Test
    void launcherArchiveComesFirstThenClasses(@TempDir Path root) throws Exception {
        // A false result from mkdirs fails the setup here, before the launcher looks for
        // BOOT-INF/classes.
        assertTrue(root.resolve("BOOT-INF/classes").toFile().mkdirs());
        Archive archive = new ExplodedArchive(root.toFile());
        Constructor<JarLauncher> constructor = JarLauncher.class.getDeclaredConstructor(Archive.class);
        constructor.setAccessible(true);
        Method iterator = JarLauncher.class.getSuperclass().getDeclaredMethod("getClassPathArchivesIterator");
        iterator.setAccessible(true);

        Iterator<?> archives = (Iterator<?>) iterator.invoke(constructor.newInstance(archive));

        // Identity check: the exact Archive object given to the constructor, not an equal one.
        assertSame(archive, archives.next());
        String next = ((Archive) archives.next()).getUrl().toString();
        assertTrue(next.endsWith("BOOT-INF/classes/"), next);
    }
}
