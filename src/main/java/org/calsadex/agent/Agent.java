package org.calsadex.agent;

import java.lang.instrument.Instrumentation;

/**
 * The agent's start class, named as Premain-Class in the jar's manifest.
 */
public class Agent {

    public static void premain(String agentArgs, Instrumentation instrumentation) {
        instrumentation.addTransformer(new JarLauncherTansformer());
    }
}
