// Stand-in for the ConvenientBanner library: gives the Holder for each banner page (asked once per page).
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
