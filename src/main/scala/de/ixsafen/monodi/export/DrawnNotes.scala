/*
 * Renders a bounding box to SVG text and pairs it with that text's SHA-256 hash and its rounded-up
 * width.
 */
package de.ixsafen.monodi.export

import de.ixsafen.monodi.Util

object DrawnNotes {

  def make(svg: Svg)(bb: BoundingBox): DrawnNotes = {
    val drawn = svg.makeSVG(false, bb)
    DrawnNotes(
      Util.sha256(drawn),
      drawn,
      Math.ceil(bb.width)
    )
  }

}

/**
 * The width is the box width rounded up to a whole number, so 12.3 becomes 13.0.
 */
final case class DrawnNotes(hash: String, svg: String, width: Double)
