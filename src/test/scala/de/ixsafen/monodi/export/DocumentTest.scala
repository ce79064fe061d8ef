/*
 * Tests document parsing with version evolution, and a database check that dumps to /tmp only
 * documents whose JSON does not survive a round trip. The second test needs PostgreSQL reachable
 * through DBRunner's settings.
 */
package de.ixsafen.monodi.export

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Paths}

import de.ixsafen.monodi.data.notes.Container
import de.ixsafen.monodi.db.DBRunner
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DocumentTest {

  private val doc = new String(getClass.getResourceAsStream("/doc.json").readAllBytes(), StandardCharsets.UTF_8)

  @Test def parseEvolvesOlderDocumentsAndRejectsOthers(): Unit = {
    // Makes a version 1 document by lowering the version and deleting the first comments list with
    // its trailing comma. The regex only matches a list with no ']' inside.
    val v1 = doc.replace("\"version\": 2", "\"version\": 1").replaceFirst("\"comments\": \\[[^]]*\\],", "")
    val (root, ev) = Container.parse(v1).toOption.get
    // Parsing lifts it to version 2 with an empty comments list; the fixture has three root
    // children.
    assertEquals((Nil, 2, 3), (root.comments, root.version, root.children.length))
    assertEquals(List("version 1 had no comments: added an empty list"), ev.messages)
    // A current document needs no evolutions, so there are no messages.
    assertEquals(Nil, Container.parse(doc).toOption.get._2.messages)

    assertEquals(
      Left("document version 3 is not supported (this program reads versions 1 to 2)"),
      Container.parse(doc.replace("\"version\": 2", "\"version\": 3"))
    )
    assertEquals(Left("not a document: no RootContainer with a version"), Container.parse("""{"children": []}"""))
    assertTrue(Container.parse("no json").isLeft)
  }

  private def update(sql: String, values: String*) = DBRunner.runZ { c =>
    val st = c.prepareStatement(sql)
    values.zipWithIndex.foreach { case (v, i) => st.setString(i + 1, v) }
    st.executeUpdate()
  }

  @Test def jsonTestDumpsOnlyDocumentsThatDoNotRoundTrip(): Unit = {
    val store = "INSERT INTO documents VALUES (?, ?::jsonb) ON CONFLICT (id) DO UPDATE SET notes = EXCLUDED.notes"
    val files = for (id <- List("jsontest-good", "jsontest-bad"); v <- List("old", "new")) yield Paths.get(s"/tmp/json_${id}_$v")
    files.foreach(Files.deleteIfExists)
    zio.Runtime.default.unsafeRun(
      update(store, "jsontest-good", doc) *>
        update(store, "jsontest-bad", doc.replace("\"uuid\": \"s4\"", "\"uuid\": \"s4\", \"unknown\": 1")) *>
        JsonTest.run(Nil) *> update("DELETE FROM documents WHERE id LIKE ?", "jsontest-%")
    )
    // Files run good-old, good-new, bad-old, bad-new, so only the document with the unknown field
    // is dumped, in both forms.
    assertEquals(List(false, false, true, true), files.map(Files.exists(_)))
    assertTrue(new String(Files.readAllBytes(files(2)), StandardCharsets.UTF_8).contains("unknown"))
  }

}
