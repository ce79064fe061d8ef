/*
 * Builds the synopsis view model by walking a RootContainer's tree of Formteil containers, passing
 * down collected signature values and a 1-based index path. Middle levels recurse until the path
 * length reaches the document type's max depth, and each paratext met on the way becomes its own
 * row. At that depth the children are grouped into parts and give one row per Formteil, while a
 * Formteil found there raises an error. Misc containers at the root become a row with normal font,
 * no signatures and empty text.
 */
package de.ixsafen.monodi.export

import cats.data.NonEmptyList
import de.ixsafen.monodi.Util
import de.ixsafen.monodi.data.notes.FormteilData.Signatur
import de.ixsafen.monodi.data.notes._

object SynopsisViewModel {

  /**
   * A part of a synopsis row: an optional leading paratext plus the notes of every line that
   * follows it.
   */
  final case class SLinePart(paratext: Option[ParatextContainer], notes: List[LinePart])
  /**
   * Left marks a paratext row from a middle level; Right carries the grouped parts of a
   * deepest-level Formteil or Misc container.
   */
  type Data = Either[ParatextContainer, NonEmptyList[SLinePart]]

  def makeViewModel(r: RootContainer): List[WithMeta[Line, Data]] = {

    val maxDepth = r.documentType.maxDepth

    def bug(uuid: String) = throw new RuntimeException(s"There should not be any Formteilcontainer left ont his level at $uuid!")

    def makeFormteil(
      f: FormteilContainer,
      signatureAbove: List[String],
      hierarchy: List[Int]
    ): List[WithMeta[Line, Data]] = {
      val font = ViewModel.getFontKind(f)
      // Only the first Signatur entry is appended, so a parent path ["A"] with own value "3" gives
      // ["A", "3"].
      val signature: List[String] = f.data.find(_.name == Signatur) match {
        case Some(data) => signatureAbove :+ data.data
        case None => signatureAbove
      }
      // The path length is the depth: with maxDepth 2, a root child at List(1) recurses, and its
      // child at List(1, 2) is handled as an end container.
      if (hierarchy.length < maxDepth) {
        makeMiddleContainer(f.children, signature, hierarchy, font)
      } else {
        val parts = makeEndContainer(f.uuid, f.children)
        // Searchable text joins the non-empty texts of all lines and paratexts with single spaces.
        val text  = f.children.collect {
          case z: ZeileContainer    => z.children.map(lp => ViewModel.getLinePartText(lp))
          case pt: ParatextContainer => List(pt.text)
        }.flatten.filter(_.nonEmpty).mkString(" ")
        // A Formteil whose children give no parts produces no row.
        parts match {
          case Nil          => Nil
          case head :: tail =>
            List(WithMeta(
              data = Right(NonEmptyList(head, tail)),
              meta = Line(
                signatures = signature,
                font = font,
                hierarchy = hierarchy,
                text = text,
                comments = r.comments
              )
            ))
        }
      }
    }

    def makeMiddleContainer(
      children: List[FormteilChildren],
      signatureAbove: List[String],
      hierarchy: List[Int],
      font: FontKind
    ): List[WithMeta[Line, Data]] =
      children.zipWithIndex.flatMap {
        case (f: FormteilContainer, index) => makeFormteil(f, signatureAbove, hierarchy :+ (index + 1))
        case (z: ZeileContainer, _)        => throw new RuntimeException(s"ZeileContainer ${z.uuid} came too early!")
        // The paratext's own index is appended, so it shares numbering with sibling Formteils.
        case (pt: ParatextContainer, index)     => List(WithMeta(
          data = Left(pt),
          meta = Line(
            signatures = signatureAbove,
            font = font,
            hierarchy = hierarchy :+ (index + 1),
            text = pt.text,
            comments = r.comments
          )
        ))
      }

    // Groups the lines into parts; each paratext starts a new part, following lines are appended to it.
    def makeEndContainer(uuid: String, ch: List[FormteilChildren]): List[SLinePart] = {

      // accu is kept newest-first. Lines before any paratext open a part without one, so [Z1, P,
      // Z2] gives [Part(P, z2), Part(None, z1)] before the reverse.
      def go(accu: List[SLinePart], children: List[FormteilChildren]): List[SLinePart] = children match {
        case Nil                           => accu
        case (_: FormteilContainer) :: _   => bug(uuid)
        case (z: ZeileContainer) :: rest   =>
          // Editorial helper content is stripped only from the notes, not from the row text built
          // in makeFormteil.
          val lineParts = z.children.map(lp => ViewModel.removeEditorialHelperContent(lp))
          val newAccu   = Util.updateHeadOrCreate[SLinePart](
            as = accu,
            f = slp => slp.copy(notes = slp.notes ++ lineParts),
            default = SLinePart(None, lineParts)
          )
          go(newAccu, rest)
        case (pt: ParatextContainer) :: rest => go(SLinePart(Some(pt), Nil) :: accu, rest)
      }

      go(Nil, ch).reverse
    }

    r.children.zipWithIndex.flatMap {
      case (f: FormteilContainer, n)  => makeFormteil(f, Nil, List(n + 1))
      case (m: MiscContainer, n)      =>
        makeEndContainer(m.uuid, m.children) match {
          case Nil          => Nil
          case head :: tail =>
            List(WithMeta(
              data = Right(NonEmptyList(head, tail)),
              meta = Line(
                signatures = Nil,
                font = FontKind.Normal,
                hierarchy = List(n + 1),
                text = "",
                comments = r.comments
              )
            ))
        }
    }
  }
}
