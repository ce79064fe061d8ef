package de.ixsafen.monodi.export

import cats.kernel.Semigroup

/**
  * A simple rectangle that is aligned to the coordinate axes.
  * The constructor parameters must be ordered.
  */
sealed abstract case class Rect(upperLeft: Point, lowerRight: Point) {
  def moveBy(p: Point): Rect = Rect.create(upperLeft + p, lowerRight + p)

  /**
   * Smallest box covering both; (0,0)-(1,1) with (2,-1)-(3,0) gives (0,-1)-(3,1).
   */
  def combine(b: Rect): Rect = Rect.create(
    new Point(upperLeft.x min b.upperLeft.x, upperLeft.y min b.upperLeft.y),
    new Point(lowerRight.x max b.lowerRight.x, lowerRight.y max b.lowerRight.y)
  )

  /**
   * Never negative, since create orders the y values.
   */
  def height: Double = lowerRight.y - upperLeft.y
}

object Rect {
  implicit object RectSemigroup extends Semigroup[Rect] {
    override def combine(a: Rect, b: Rect): Rect = a.combine(b)
  }

  /**
    * Creates a Rect given two corners that serve as diagonals.
    * Regards the points as diagonal of the new Rect and infers the right constructor arguments from that.
    */
  def create(p1: Point, p2: Point): Rect = {
    val top = p1.y min p2.y
    val bottom = p1.y max p2.y

    val left = p1.x min p2.x
    val right = p1.x max p2.x
    // The empty body makes an anonymous subclass, the only way to build this sealed abstract case
    // class, so every Rect goes through this corner ordering.
    new Rect(new Point(left, top), new Point(right, bottom)) {}
  }

  def zero: Rect = create(new Point(0.0, 0.0), new Point(0.0, 0.0))
}
