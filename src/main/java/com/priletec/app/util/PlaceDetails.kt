/*
 * Holds a place's name, address and map coordinates as one value.
 */
package com.priletec.app.util

import com.google.android.gms.maps.model.LatLng

data class PlaceDetails(
    val name: String,
    val address: String,
    val latLng: LatLng
)
