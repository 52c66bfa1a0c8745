/*
 * Checks which meta server address the provider gives for different values of
 * spring.profiles.active and of per-profile JVM properties. Each test sets system properties,
 * builds a fresh provider through addressFor and compares the address it returns. clearProperties
 * resets those properties after each test.
 */
package com.evdevik.apollo.client.meta.server;

import com.ctrip.framework.apollo.core.MetaDomainConsts;
import com.ctrip.framework.apollo.core.enums.Env;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EvdevikMetaServerProviderTest {

    /**
     * Runs after every test, because the provider reads these properties when it is built and
     * leftover values would change the next test's result.
     */
    @After
    public void clearProperties() {
        System.clearProperty("spring.profiles.active");
        System.clearProperty("dev_meta");
        System.clearProperty("sit_meta");
    }

    /**
     * Sets the active profile, then builds a new provider, since the constructor reads the
     * addresses.
     */
    private String addressFor(String profiles) {
        if (profiles != null) {
            System.setProperty("spring.profiles.active", profiles);
        }
        // The expected results follow the active profile, not the Env passed here.
        return new EvdevikMetaServerProvider().getMetaServerAddress(Env.DEV);
    }

    @Test
    public void apolloFindsProviderAndAnswersActiveProfileAddress() {
        System.setProperty("spring.profiles.active", "sit");
        System.setProperty("sit_meta", "http://localhost:8082");
        // MetaDomainConsts caches each Env's answer: no other test asks for FAT.
        assertEquals("http://localhost:8082", MetaDomainConsts.getDomain(Env.FAT));
    }

    @Test
    public void profilePrecedence() {
        // Later profiles take precedence, so "dev,sit,prod" expects the prod address.
        assertEquals("http://prod-file:8080", addressFor("dev,sit,prod"));
        assertEquals("http://sit-file:8080", addressFor("dev,sit"));
        assertEquals("http://dev-file:8080", addressFor("dev"));
        assertEquals("http://skii-file:8080", addressFor("skii"));
        // The test expects "uat" to give the same address as "skii".
        assertEquals("http://skii-file:8080", addressFor("uat"));
    }

    @Test
    public void missingOrCommaOnlyProfileGivesDevAndEntriesAreNotTrimmed() {
        assertEquals("http://dev-file:8080", addressFor(null));
        assertEquals("http://dev-file:8080", addressFor(","));
        // "dev, sit" expects the dev address, because " sit" keeps its leading space and does not
        // match.
        assertEquals("http://dev-file:8080", addressFor("dev, sit"));
    }

    @Test
    public void jvmPropertyWinsOverFileKey() {
        System.setProperty("dev_meta", "http://dev-property:8080");
        assertEquals("http://dev-property:8080", addressFor("dev"));
        // After the property is cleared, a fresh provider falls back to the file value.
        System.clearProperty("dev_meta");
        assertEquals("http://dev-file:8080", addressFor("dev"));
    }
}
