package org.calsadex.agent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.Arrays;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;
import javassist.NotFoundException;
import javassist.bytecode.AnnotationsAttribute;
import javassist.bytecode.ConstPool;
import javassist.bytecode.annotation.Annotation;

/**
 * Rewrites Spring Boot's JarLauncher so that the launcher's own archive is put
 * first on the class path archives and post-processing is always enabled.
 */
public class JarLauncherTansformer implements ClassFileTransformer {

	@Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
        // Only JarLauncher is rewritten; every other class is handed back byte for byte.
        if ("org/springframework/boot/loader/JarLauncher".equals(className)) {
            try {
                ClassPool classPool = ClassPool.getDefault();
                // Lets Javassist resolve ExecutableArchiveLauncher through the loader defining
                // JarLauncher.
                classPool.appendClassPath(new LoaderClassPath(loader));
                CtClass jarClass = classPool.makeClass(new ByteArrayInputStream(classfileBuffer));
                CtClass executableArchiveClass = classPool.get("org.springframework.boot.loader.ExecutableArchiveLauncher");
                CtMethod[] jarClassDeclaredMethods = jarClass.getDeclaredMethods();
                // If JarLauncher already declares this method, it is left unchanged rather than
                // given a duplicate.
                if(Arrays.stream(jarClassDeclaredMethods).anyMatch(ctMethod->"postProcessClassPathArchives".equals(ctMethod.getName()))){
                    return classfileBuffer;
                }

                // The delegator copies the superclass signature; its body is replaced below. $1 is
                // the archive list, so index 0 puts the launcher's own archive first.
                CtMethod postProcessClassPathArchives = CtNewMethod.delegator( executableArchiveClass.getDeclaredMethod("postProcessClassPathArchives"),jarClass);
                postProcessClassPathArchives.setBody("{$1.add(0, getArchive());}");
                ConstPool constPool = jarClass.getClassFile().getConstPool();
                AnnotationsAttribute annotationsAttribute = new AnnotationsAttribute(constPool , AnnotationsAttribute.visibleTag);
                Annotation overrideAnnotation = new Annotation(Override.class.getCanonicalName(), constPool);
                annotationsAttribute.addAnnotation(overrideAnnotation);
                postProcessClassPathArchives.getMethodInfo().addAttribute(annotationsAttribute);
                jarClass.addMethod(postProcessClassPathArchives);


                // Only the methods declared before the addition are scanned. Forcing true makes
                // the added override run; a body that fails to compile is only printed.
                Arrays.stream(jarClassDeclaredMethods).filter(ctMethod->"isPostProcessingClassPathArchives".equals(ctMethod.getName())).forEach(ctMethod -> {
                    try {
                        ctMethod.setBody("{return true;}");
                    } catch (CannotCompileException e) {
                        e.printStackTrace();
                    }
                });
                return jarClass.toBytecode();
            }catch(IOException | NotFoundException | CannotCompileException  e){
                e.printStackTrace();
            }
        }
        return classfileBuffer;
    }
}
