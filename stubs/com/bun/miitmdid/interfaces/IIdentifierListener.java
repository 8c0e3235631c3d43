// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the answer listener.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
