/*
 * Pairs a stored Location with a distance value that is carried as given and not computed here.
 */
package uk.co.ixbeza.app.data

import uk.co.ixbeza.app.data.db.models.Location

class LocationDistance(val location: Location, val distance: Double)
