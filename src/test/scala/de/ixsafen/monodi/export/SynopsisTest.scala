/*
 * Checks that the synopsis yields one entry per notes line, with its metadata and a hashed SVG of
 * whole-number width.
 */
package de.ixsafen.monodi.export

import java.nio.charset.StandardCharsets

import de.ixsafen.monodi.data.notes.Container
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class SynopsisTest {

  @Test def drawsOneEntryPerLine(): Unit = {
    val doc = new String(getClass.getResourceAsStream("/doc.json").readAllBytes(), StandardCharsets.UTF_8)
    val root = Container.parse(doc).toOption.get._1
    val lines = Synopsis.draw(root)
    assertEquals(
      List(
        Line(List("A", "1"), FontKind.Italic, List(1, 1), "In nativitate Ky- ri- e", root.comments),
        Line(List("A"), FontKind.Normal, List(1, 2), "Psalmus", root.comments),
        Line(Nil, FontKind.Normal, List(2), "", root.comments),
        Line(Nil, FontKind.Normal, List(3), "", root.comments)
      ),
      lines.map(_.meta)
    )
    val notes = lines.map(_.data)
    // Equal hashes for entries 2 and 3 mean their SVGs match, because the hash is the SHA-256 of
    // the SVG text.
    assertEquals(notes(2).hash, notes(3).hash)
    assertNotEquals(notes(0).hash, notes(2).hash)
    assertEquals(de.ixsafen.monodi.Util.sha256(notes(0).svg), notes(0).hash)
    // The helper note is left out, the line's words are hidden in it, and the folio name follows it.
    assertFalse(notes(0).svg.contains("gray"))
    assertTrue(notes(0).svg.matches("(?s).*class=\"syllable-text\">.*>Ky-</text>.*opacity:0\">Kyrie</text>.*"))
    // The folio name stands twice in the first entry's SVG.
    assertEquals(2, ">12v</text>".r.findAllIn(notes(0).svg).length)
    // The width must already be a whole number.
    assertEquals(notes(0).width, Math.ceil(notes(0).width))
  }

}
