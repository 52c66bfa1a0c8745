/*
 * Resolves the Apollo meta server address from the active Spring profiles rather than from the
 * requested environment. Construction fills a static map, shared by all instances, with one
 * address per profile, each read from a system property, then an upper-cased environment variable,
 * then apollo-env.properties. Lookups return the address for the first profile found in the order
 * prod, sit, dev, with skii as the fallback.
 */
package com.evdevik.apollo.client.meta.server;

import com.ctrip.framework.apollo.core.enums.Env;
import com.ctrip.framework.apollo.core.spi.MetaServerProvider;
import com.ctrip.framework.apollo.core.utils.ResourceUtils;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class EvdevikMetaServerProvider implements MetaServerProvider {

    private static final int ORDER = Integer.MAX_VALUE - 1;

    /**
     * Keyed by profile name; each constructor call overwrites all four entries, and an entry holds
     * null when no source defines it.
     */
    private static final Map<String, String> domains = new HashMap<>();

    private static final String PROD_PROFILE = "prod";

    private static final String SIT_PROFILE = "sit";

    private static final String SKII_PROFILE = "skii";

    private static final String DEV_PROFILE = "dev";

    public EvdevikMetaServerProvider() {
        initialize();
    }

    private void initialize() {
        Properties prop = new Properties();
        prop = ResourceUtils.readConfigFile("apollo-env.properties", prop);
        domains.put(DEV_PROFILE, getMetaServerAddress(prop, "dev_meta", "dev.meta"));

        domains.put(SIT_PROFILE, getMetaServerAddress(prop, "sit_meta", "sit.meta"));

        domains.put(PROD_PROFILE, getMetaServerAddress(prop, "prod_meta", "prod.meta"));

        domains.put(SKII_PROFILE, getMetaServerAddress(prop, "skii_meta", "skii.meta"));
    }


    /**
     * For sourceName dev_meta this checks the system property dev_meta, then the environment
     * variable DEV_META, then the file key dev.meta; an empty value falls through to the next
     * source.
     */
    private String getMetaServerAddress(Properties prop, String sourceName, String propName) {
        String metaAddress = System.getProperty(sourceName);
        if (Strings.isNullOrEmpty(metaAddress)) {
            //System
            metaAddress = System.getenv(sourceName.toUpperCase());
        }
        if (Strings.isNullOrEmpty(metaAddress)) {
            //properties
            metaAddress = prop.getProperty(propName);
        }
        return metaAddress;
    }

    @Override
    public String getMetaServerAddress(Env targetEnv) {
        List<String> profiles = getActiveProfile();
        if (profiles.contains(PROD_PROFILE)) {
            return domains.get(PROD_PROFILE);
        }

        if (profiles.contains(SIT_PROFILE)) {
            return domains.get(SIT_PROFILE);
        }

        if (profiles.contains(DEV_PROFILE)) {

            return domains.get(DEV_PROFILE);
        }
        // skii情况下
        return domains.get(SKII_PROFILE);
    }

    @Override
    public int getOrder() {
        return ORDER;
    }


    private List<String> getActiveProfile() {
        String profiles = System.getProperty("spring.profiles.active");

        if (isEmptyString(profiles)) {
            profiles = System.getenv("spring.profiles.active");
        }

        // Defaults to dev when neither source sets the profiles.
        if (isEmptyString(profiles)) {
            return Collections.singletonList(DEV_PROFILE);
        }

        String[] activeProfiles = profiles.split(",");
        // A value made only of commas, such as ",,", splits to an empty array and so also defaults
        // to dev.
        if (isEmptyArrays(activeProfiles)) {
            return Collections.singletonList(DEV_PROFILE);
        }
        return Arrays.asList(activeProfiles);
    }


    private boolean isEmptyString(String profile) {
        return null == profile || profile.length() == 0;
    }

    private boolean isEmptyArrays(String[] arrays) {
        return null == arrays || arrays.length == 0;
    }
}
