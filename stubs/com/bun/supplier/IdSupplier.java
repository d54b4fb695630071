// Stand-in for the MSA identifier SDK (a device service, not served by any registry).
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
