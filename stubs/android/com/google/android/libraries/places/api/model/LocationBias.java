// Stand-in for Places' LocationBias: an area whose places are listed first.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
