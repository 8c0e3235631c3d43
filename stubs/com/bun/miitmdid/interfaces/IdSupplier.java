// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the id supplier.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
