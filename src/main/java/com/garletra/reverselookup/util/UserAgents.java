/*
 * Fixed pool of desktop browser user-agent strings, with a helper that picks one at random for
 * each request.
 */
package com.garletra.reverselookup.util;

import java.util.Random;

/**
 * Browser user agents sent with the lookups.
 */
public class UserAgents {
    /**
     * The array is public and not final, so getAgent draws from whatever it holds at call time.
     */
    public static String[] agents = {
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15",
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:121.0) Gecko/20100101 Firefox/121.0",
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    };

    /**
     * One of the agents, picked at random.
     */
    public static String getAgent() {
        // Each call makes a new Random and picks an index from 0 to length minus 1, four choices
        // here. An empty array would make nextInt throw IllegalArgumentException.
        return agents[new Random().nextInt(agents.length)];
    }
}
