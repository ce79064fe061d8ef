package de.ixsafen.monodi.export

import de.ixsafen.monodi.data.notes._

object Pages {

  final case class Page(folio: String, notes: RootContainer)

  /**
   * The document split at its folio changes: page n holds what stands from the n-th folio change,
   * which opens it, to the next one. The page before the first folio change is named
   * `firstFolio`; a page with nothing on it is left out.
   */
  def mkPages(rc: RootContainer, firstFolio: String): List[Either[String, Page]] = {
    val folios = firstFolio :: rc.children.flatMap(lineParts).collect { case FolioChange(_, name) => name }
    folios.zipWithIndex
      .map { case (folio, n) => Page(folio, page(rc, n)) }
      .filter(_.notes.children.nonEmpty)
      .map(Right(_))
  }

  private def lineParts(c: Container): List[LinePart] = c match {
    case f: FormteilContainer => f.children.flatMap(lineParts)
    case m: MiscContainer     => m.children.flatMap(lineParts)
    case z: ZeileContainer    => z.children
    case _                    => Nil
  }

  private def page(rc: RootContainer, n: Int): RootContainer = {
    var seen = 0 // folio changes passed, in document order
    def children(cs: List[FormteilChildren]): List[FormteilChildren] = cs.flatMap {
      case f: FormteilContainer  => formteil(f)
      case z: ZeileContainer     =>
        Some(z.copy(children = z.children.filter { p => if (p.isInstanceOf[FolioChange]) seen += 1; seen == n }))
          .filter(_.children.nonEmpty)
      case pt: ParatextContainer => Some(pt).filter(_ => seen == n)
    }
    def formteil(f: FormteilContainer) = Some(f.copy(children = children(f.children))).filter(_.children.nonEmpty)
    rc.copy(children = rc.children.flatMap {
      case f: FormteilContainer => formteil(f)
      case m: MiscContainer     => Some(m.copy(children = children(m.children))).filter(_.children.nonEmpty)
    })
  }

}
