/*
 * Runs the one-shot SVG renderer end to end on the fixture document: a single file at a given
 * width, one file per page, and argument errors.
 */
package de.ixsafen.monodi.export

import java.nio.file.{Files, Paths}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class OneShotTest {

  private val doc = Paths.get(getClass.getResource("/doc.json").toURI).toString

  private def run[E, A](z: zio.ZIO[zio.ZEnv, E, A]) = zio.Runtime.default.unsafeRun(z.either)

  @Test def rendersOneSvgAtTheWidth(): Unit = {
    val out = Files.createTempDirectory("oneshot").resolve("out.svg")
    assertEquals(Right(0), run(OneShot.run(List(doc, "-w", "600", "-o", out.toString))))
    val svg = Files.readString(out)
    assertTrue(svg.startsWith("""<svg xmlns="http://www.w3.org/2000/svg" width="600.0""""))
    // Syllable texts, the joined signature, the paratext, the folio name and a gray helper note
    // must all appear in the single-file output.
    List(">Ky-<", ">ri-<", ">Amen<", ">A 1<", ">In nativitate<", ">12v<", "fill=\"gray\"").foreach(s => assertTrue(svg.contains(s), s))
  }

  @Test def pagedModeWritesOneFilePerFolio(): Unit = {
    val dir = Files.createTempDirectory("pages")
    assertEquals(Right(0), run(OneShot.run(List(doc, "-p", "-o", dir.toString, "-n", "kyrie"))))
    val pages = List("kyrie_00.svg", "kyrie_01.svg").map(n => Files.readString(dir.resolve(n)))
    // Paged mode writes exactly two files, named from the -n prefix with a two-digit index.
    assertEquals(2, Files.list(dir).count())
    assertTrue(pages.forall(_.startsWith("<svg")))
    // The first syllable stands only on the first page, and the folio name only on the second.
    assertEquals(List(true, false), pages.map(_.contains(">Ky-<")))
    assertEquals(List(false, true), pages.map(_.contains(">12v<")))
  }

  @Test def argumentErrors(): Unit = {
    val file = Files.createTempFile("out", ".svg").toString
    val errors = List(List("-w", "0"), List("-w", "wide"), List("-p"), List("-p", "true", "-o", file))
      .map(args => run(OneShot.mkInput(args).flatMap(OneShot.validate)))
    assertEquals(
      List(
        Left("width is not a positive integer but `0`"),
        Left("width is not a positive integer but `wide`"),
        Left("output to stdout is unsupported in paged mode"),
        Left(s"output path must be a directory in page mode (but was $file)")
      ),
      errors
    )
    // A validation error makes run return exit code 255 instead of failing the effect.
    assertEquals(Right(255), run(OneShot.run(List("-w", "0"))))
  }

}
