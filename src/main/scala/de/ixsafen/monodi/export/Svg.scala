package de.ixsafen.monodi.export

import de.ixsafen.monodi.data.notes.FormteilData.Signatur
import de.ixsafen.monodi.data.notes._
import de.ixsafen.monodi.export.BoundingBox.{Group, Markup}
import de.ixsafen.monodi.export.TextBox.Formatting

/**
 * Draws documents as SVG. A notes line is a staff with each syllable's notes placed by their pitch
 * and the syllable's text below; its parts stand from left to right.
 */
class Svg(config: Config) {
  import config._

  private val textFormat  = Formatting(fontSize, "")
  private val smallFormat = Formatting(fontSize * 0.75, "")
  private val italicFormat = Formatting(fontSize, "font-style:italic")
  private val textTop     = staffTop + 6 * staffSpace
  private val lineHeight  = textTop + fontSize * 1.25
  private val empty       = BoundingBox(0, 0, List())

  def makeSVG(xmlDeclaration: Boolean, bb: BoundingBox): String =
    (if (xmlDeclaration) "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" else "") +
      s"""<svg xmlns="http://www.w3.org/2000/svg" width="${bb.width}" height="${bb.height}" """ +
      s"""viewBox="0 0 ${bb.width} ${bb.height}">${bb.svg}</svg>"""

  def drawAll(rc: RootContainer): BoundingBox = {
    def formteil(f: FormteilContainer, signatures: List[String]): List[BoundingBox] =
      children(f.children, signatures ++ f.data.find(_.name == Signatur).map(_.data), ViewModel.getFontKind(f))
    def children(cs: List[FormteilChildren], signatures: List[String], font: FontKind): List[BoundingBox] =
      cs.flatMap {
        case f: FormteilContainer  => formteil(f, signatures)
        case z: ZeileContainer     => drawLine(z.children, signatures, font, rc.comments)
        case pt: ParatextContainer => List(drawParatextLine(signatures, pt, drawExtender = true))
      }
    val lines = rc.children.flatMap {
      case f: FormteilContainer => formteil(f, Nil)
      case m: MiscContainer     => children(m.children, Nil, FontKind.Normal)
    }
    BoundingBox.concatYFull(lines, lineSpacing).copy(width = pageWidth)
  }

  def drawPages(pages: List[RootContainer]): List[BoundingBox] = pages.map(drawAll)

  // A line goes on over as many staves as it needs; the signature stands before the first.
  private def drawLine(parts: List[LinePart], signatures: List[String], font: FontKind, comments: List[Comment]) = {
    val signature = getSignature(drawLineParts(Nil, font, Nil), signatures)
    // Each part paired with its width, measured once.
    def staves(parts: List[(LinePart, Double)]): List[List[LinePart]] = {
      val n = parts.map(_._2).scanLeft(0.0)(_ + _).tail.indexWhere(_ > pageWidth - signature.width)
      if (n < 0 || parts.lengthIs <= 1) List(parts.map(_._1))
      else parts.splitAt(n max 1) match { case (staff, rest) => staff.map(_._1) :: staves(rest) }
    }
    staves(parts.map(p => p -> drawPart(p, font, Nil)._1.width)).zipWithIndex.map {
      case (staff, i) =>
        BoundingBox.concatX(List(if (i == 0) signature else signature.copy(content = Nil), drawLineParts(staff, font, comments)), 0)
    }
  }

  def drawParatextLine(signatures: List[String], pt: ParatextContainer, drawExtender: Boolean): BoundingBox = {
    val text = drawParatext(pt.text)
    val line = BoundingBox.concatX(List(getSignature(text, signatures), text), 0)
    if (!drawExtender || line.width >= pageWidth) line
    else BoundingBox(pageWidth, line.height, line.content :+ Markup(
      s"""<line x1="${line.width}" x2="$pageWidth" y1="${line.height / 2}" y2="${line.height / 2}" stroke="gray"/>"""
    ))
  }

  def drawParatext(text: String): BoundingBox = TextBox.raw(text, Some("paratext"), italicFormat)

  /**
   * The syllables' texts stand in the group "syllable-text".
   */
  def drawLineParts(parts: List[LinePart], font: FontKind, comments: List[Comment]): BoundingBox = {
    val drawn = parts.map(drawPart(_, font, comments))
    addStaffLines(BoundingBox.place(List(
      BoundingBox.concatX(drawn.map(_._1), 0) -> Point(0, 0),
      BoundingBox.concatX(drawn.map(_._2), 0, Some("syllable-text")) -> Point(0, textTop)
    ), None))
  }

  // A part's notes and marks, and its text, as two boxes of the same width.
  private def drawPart(part: LinePart, font: FontKind, comments: List[Comment]): (BoundingBox, BoundingBox) = {
    val mark = if (comments.exists(_.partUuid == part.uuid)) TextBox.raw("*", Some("comment"), smallFormat).content else Nil
    part match {
      case Syllable(_, text, notes) =>
        val label = TextBox.raw(text, None, font match {
          case FontKind.Caps   => Formatting(fontSize, "font-variant:small-caps")
          case FontKind.Italic => italicFormat
          case _               => textFormat
        })
        val width = (notes.length * noteSpacing max label.width) + noteSpacing / 2
        val heads = notes.zipWithIndex.map {
          case (note, i) =>
            // The top staff line is F5; each step of the scale is half a staff space.
            val step = note.pitch.drop(1).toInt * 7 + "CDEFGAB".indexOf(note.pitch.head.toUpper)
            val fill = if (note.editorialHelper.contains(true)) "gray" else "black"
            Markup(s"""<ellipse cx="${(i + 0.5) * noteSpacing}" cy="${staffTop + (38 - step) * staffSpace / 2}" """ +
              s"""rx="${staffSpace * 0.6}" ry="${staffSpace * 0.45}" fill="$fill"/>""")
        }
        (BoundingBox(width, lineHeight, mark ++ heads), label.copy(width = width))
      case FolioChange(_, name) =>
        val label = TextBox.raw(name, Some("folio"), smallFormat)
        val bar = Markup(s"""<line x1="1" x2="1" y1="$staffTop" y2="${staffTop + 4 * staffSpace}" stroke="black" stroke-dasharray="2"/>""")
        (BoundingBox(label.width + noteSpacing / 2, lineHeight, (bar :: label.content) ++ mark), empty)
    }
  }

  def addStaffLines(bb: BoundingBox): BoundingBox =
    BoundingBox(bb.width, bb.height max lineHeight, bb.content :+ Group(Point(0, 0), Some("staff"), (0 to 4).toList.map { i =>
      val y = staffTop + i * staffSpace
      Markup(s"""<line x1="0" x2="${bb.width}" y1="$y" y2="$y" stroke="black" stroke-width="0.5"/>""")
    }))

  def getSignature(notes: BoundingBox, signatures: List[String]): BoundingBox =
    besideStaff(notes, signatures.mkString(" "), "signature")

  def getFolioText(parts: List[LinePart]): String = parts.collect { case FolioChange(_, name) => name }.mkString(" ")

  def getFolioText(notes: BoundingBox, text: String): BoundingBox = besideStaff(notes, text, "folio")

  // The text centred on the middle staff line of `notes`, with a space on either side.
  private def besideStaff(notes: BoundingBox, text: String, cssClass: String): BoundingBox =
    if (text.isEmpty) empty
    else {
      val label = TextBox.raw(text, Some(cssClass), textFormat)
      val box = BoundingBox.place(List(label -> Point(noteSpacing / 2, getMiddleStaff(notes, None) - label.height / 2)), None)
      box.copy(width = box.width + noteSpacing / 2)
    }

  /**
   * The height of the middle line of the first staff in `bb`; without a staff, `default` or the middle of `bb`.
   */
  def getMiddleStaff(bb: BoundingBox, default: Option[Double]): Double =
    bb.positionOf("staff").map(_.y + staffTop + 2 * staffSpace).orElse(default).getOrElse(bb.height / 2)

  /**
   * The line's words, rebuilt from its syllables, so that a search in the SVG finds them.
   */
  def getHiddenTexts(parts: List[LinePart]): List[String] =
    List(parts.map(ViewModel.getLinePartText).filter(_.nonEmpty).mkString(" ").replace("- ", "")).filter(_.nonEmpty)

}
