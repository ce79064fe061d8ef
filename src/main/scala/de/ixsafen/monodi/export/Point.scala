/*
 * A 2D point or offset, added component-wise.
 */
package de.ixsafen.monodi.export

final case class Point(x: Double, y: Double) {
  def +(p: Point): Point = Point(x + p.x, y + p.y)
}
