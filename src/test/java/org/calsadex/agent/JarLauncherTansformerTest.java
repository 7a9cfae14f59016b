/*
 * Checks that the transformer hands back the very array it was given in three cases: a class other
 * than JarLauncher, a JarLauncher that already declares postProcessClassPathArchives, and bytes
 * under JarLauncher's name that are not a class file.
 */
package org.calsadex.agent;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtNewMethod;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * No case here rewrites JarLauncher: the default ClassPool would keep the rewritten class.
 */
class JarLauncherTansformerTest {

    private static final String JAR_LAUNCHER = "org/springframework/boot/loader/JarLauncher";

    @Test
    void givesBackTheSameBytesWhenNothingIsRewritten() throws Exception {
        JarLauncherTansformer transformer = new JarLauncherTansformer();
        ClassLoader loader = getClass().getClassLoader();

        byte[] other = {1, 2, 3};
        assertSame(other, transformer.transform(loader, "org/example/Other", null, null, other));

        // A separate ClassPool(true) builds this class under JarLauncher's name with the method
        // already present, leaving the default pool untouched.
        CtClass declaring = new ClassPool(true).makeClass(JAR_LAUNCHER.replace('/', '.'));
        declaring.addMethod(CtNewMethod.make("protected void postProcessClassPathArchives(java.util.List archives) {}", declaring));
        byte[] alreadyDeclared = declaring.toBytecode();
        assertSame(alreadyDeclared, transformer.transform(loader, JAR_LAUNCHER, null, null, alreadyDeclared));

        byte[] noClassFile = {0, 1, 2, 3};
        assertSame(noClassFile, transformer.transform(loader, JAR_LAUNCHER, null, null, noClassFile));
    }
}
