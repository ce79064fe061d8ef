/*
 * Renders a synopsis of a RootContainer as a list of drawn lines. draw builds the view model,
 * turns each line's data into a BoundingBox through makeLine, then wraps it in DrawnNotes, while
 * the line's meta is kept. Paratext lines are drawn directly. Notes lines are split into parts;
 * each part stacks its paratext above its notes, and the parts are then joined horizontally. All
 * methods share the single svg renderer built from config.
 */
package de.ixsafen.monodi.export

import cats.data.NonEmptyList
import cats.implicits._
import de.ixsafen.monodi.export.SynopsisViewModel._
import de.ixsafen.monodi.data.notes.{ParatextContainer, RootContainer}

object Synopsis {

  val config = new Config(pageWidth = 100000)

  val svg: Svg = new Svg(config)

  def draw(r: RootContainer): List[WithMeta[Line, DrawnNotes]] = {
    SynopsisViewModel
      .makeViewModel(r)
      .map(_.mapWithMeta(makeLine))
      .map(_.map(bb => DrawnNotes.make(svg)(bb)))
  }

  /**
   * A Left holds a paratext-only line, which is drawn without an extender; a Right holds the parts
   * of a notes line.
   */
  def makeLine(line: WithMeta[Line, Data]): BoundingBox = line.split match {
    case Left(paraLine)   => svg.drawParatextLine(paraLine.meta.signatures, paraLine.data, drawExtender = false)
    case Right(notesLine) => makeOuterParts(notesLine)
  }

  def makeOuterParts(line: WithMeta[Line, NonEmptyList[SLinePart]]): BoundingBox = {
    val numberOfParts = line.data.length
    // Folio text is taken from the notes of every part but drawn only after the last part.
    val folioText = svg.getFolioText(line.data.toList.flatMap(_.notes))
    val parts = line.sequence.zipWithIndex
      .map({
        // Only the first part gets the signature.
        case (t, i) => makeOuterPart(t, i == 0, if (i == numberOfParts - 1) folioText.some else None)
      })
    // Parts are placed side by side, lined up on their middle staff line.
    BoundingBox.concatXAlignByFunction(parts.toList, 0, svg.getMiddleStaff(_, None))
  }

  def makeOuterPart(line: WithMeta[Line, SLinePart], isFirst: Boolean, folioText: Option[String]): BoundingBox = {
    val notes = makeNotes(line, isFirst)
    val folioTextB = folioText.fold(BoundingBox(0, 0, List()))(svg.getFolioText(notes, _))
    val paratext = line.data.paratext.fold(BoundingBox(0, 0, List()))(p => svg.drawParatext(p.text))
    // When paratext is wider than the notes, empty staff fills the gap plus 10. For example,
    // paratext 120 and notes 80 give 50 of empty staff.
    val emptyLines = if (paratext.width > notes.width) makeEmptyLines(paratext.width - notes.width + 10) else BoundingBox(0, 0, List())
    BoundingBox.concatYFull(
      List(paratext, BoundingBox.concatX(List(notes, emptyLines, folioTextB), 0)),
      config.synopsisParatextYPadding
    )
  }

  def makeEmptyLines(width: Double): BoundingBox = {
    svg.addStaffLines(BoundingBox(width, 0, List()))
  }

  def makeNotes(line: WithMeta[Line, SLinePart], isFirst: Boolean): BoundingBox = {
    val notes = svg.drawLineParts(line.data.notes, line.meta.font, line.meta.comments)
    val sig = if(isFirst) svg.getSignature(notes, line.meta.signatures) else BoundingBox(0,0,List())
    val hiddenTexts = svg.getHiddenTexts(line.data.notes)
    val assembled = BoundingBox.concatX(List(sig, notes), 0, "line-container".some)
    // Each hidden text is added inside the element with id "syllable-text" at offset 0,0, one fold
    // step per text.
    hiddenTexts.foldLeft(assembled)((bb, hidden) => bb.addAtId(TextBox.raw(hidden, None, TextBox.Formatting.hidden), "syllable-text", Point(0,0)))
  }

}
