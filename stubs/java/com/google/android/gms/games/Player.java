// Stand-in for Google Play games' Player: the members that net.zalvovan.GooglePlus reads.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();

    String getIconImageUrl();
}
