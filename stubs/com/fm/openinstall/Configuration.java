// Stand-in for the OpenInstall attribution SDK (not served by any registry): the settings that
// OpenInstall.init is started with.
package com.fm.openinstall;

/**
 * Immutable settings copied from its Builder and read back by the OpenInstall stub's init log;
 * macDisabled and imeiDisabled can only be switched on.
 */
public class Configuration {
    private final boolean adEnabled;
    private final String oaid;
    private final String gaid;
    private final boolean macDisabled;
    private final boolean imeiDisabled;

    private Configuration(Builder builder) {
        adEnabled = builder.adEnabled;
        oaid = builder.oaid;
        gaid = builder.gaid;
        macDisabled = builder.macDisabled;
        imeiDisabled = builder.imeiDisabled;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public String getOaid() {
        return oaid;
    }

    public String getGaid() {
        return gaid;
    }

    public boolean isMacDisabled() {
        return macDisabled;
    }

    public boolean isImeiDisabled() {
        return imeiDisabled;
    }

    public static class Builder {
        private boolean adEnabled;
        private String oaid;
        private String gaid;
        private boolean macDisabled;
        private boolean imeiDisabled;

        public Builder adEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
            return this;
        }

        public Builder oaid(String oaid) {
            this.oaid = oaid;
            return this;
        }

        public Builder gaid(String gaid) {
            this.gaid = gaid;
            return this;
        }

        public Builder macDisabled() {
            macDisabled = true;
            return this;
        }

        public Builder imeiDisabled() {
            imeiDisabled = true;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
