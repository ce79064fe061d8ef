package de.ixsafen.monodi.export

import cats.implicits._
import de.ixsafen.monodi.export.BoundingBox._

/**
 * A drawn box: its size and its SVG content, in coordinates relative to its upper left corner.
 */
final case class BoundingBox(width: Double, height: Double, content: List[Content]) {

  def rect: Rect = Rect.create(Point(0, 0), Point(width, height))

  /**
   * Puts `box` at `at` into each group with the id `id`; the extent stays as it is.
   */
  def addAtId(box: BoundingBox, id: String, at: Point): BoundingBox = {
    def add(cs: List[Content]): List[Content] = cs.map {
      case g @ Group(_, Some(`id`), inner) => g.copy(content = inner :+ Group(at, None, box.content))
      case g: Group                        => g.copy(content = add(g.content))
      case markup                          => markup
    }
    copy(content = add(content))
  }

  /**
   * The place of the first group with the id `id`.
   */
  def positionOf(id: String): Option[Point] = {
    def find(cs: List[Content], origin: Point): Option[Point] = cs.collectFirst(Function.unlift {
      case Group(at, Some(`id`), _) => Some(origin + at)
      case Group(at, _, inner)      => find(inner, origin + at)
      case _                        => None
    })
    find(content, Point(0, 0))
  }

  def svg: String = BoundingBox.svg(content)
}

object BoundingBox {

  sealed trait Content
  final case class Markup(svg: String) extends Content
  final case class Group(at: Point, id: Option[String], content: List[Content]) extends Content

  def svg(content: List[Content]): String = content.map {
    case Markup(m) => m
    case Group(at, id, inner) =>
      s"""<g transform="translate(${at.x},${at.y})"${id.fold("")(i => s""" class="$i"""")}>${svg(inner)}</g>"""
  }.mkString

  /**
   * One box holding each box at its point; its extent covers them all and the origin.
   */
  def place(boxes: List[(BoundingBox, Point)], id: Option[String]): BoundingBox = {
    val extent = boxes.foldLeft(Rect.zero) { case (r, (b, at)) => r |+| b.rect.moveBy(at) }
    BoundingBox(extent.lowerRight.x, extent.height, List(Group(Point(0, 0), id, boxes.map {
      case (b, at) => Group(at, None, b.content)
    })))
  }

  private def offsets(sizes: List[Double], spacing: Double): List[Double] = sizes.scanLeft(0.0)(_ + _ + spacing)

  def concatX(boxes: List[BoundingBox], spacing: Double, id: Option[String] = None): BoundingBox =
    place(boxes.zip(offsets(boxes.map(_.width), spacing)).map { case (b, x) => (b, Point(x, 0)) }, id)

  def concatYFull(boxes: List[BoundingBox], spacing: Double): BoundingBox =
    place(boxes.zip(offsets(boxes.map(_.height), spacing)).map { case (b, y) => (b, Point(0, y)) }, None)

  /**
   * Side by side, each moved down so that `f` of every box stands at the same height.
   */
  def concatXAlignByFunction(boxes: List[BoundingBox], spacing: Double, f: BoundingBox => Double): BoundingBox = {
    val line = boxes.map(f).maxOption.getOrElse(0.0)
    place(boxes.zip(offsets(boxes.map(_.width), spacing)).map { case (b, x) => (b, Point(x, line - f(b))) }, None)
  }

}
