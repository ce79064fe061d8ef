/*
 * Tests command-line parsing of the export arguments: flag rules, defaults and failures.
 */
package de.ixsafen.monodi.export

import java.nio.file.{Files, Paths}

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ExportArgsTest {

  private def parse(args: String*) = zio.Runtime.default.unsafeRun(ExportArgs.parse(args.toList).either)

  @Test def flagsFollowTheirRules(): Unit = {
    val mask = Files.createTempFile("mask", ".json")
    Files.writeString(mask, """{"Editor A": "A."}""")
    val args = parse(
      "--out", "/a.ttl", "--out", "/b.ttl", "--status", " Done ", "--status", "", "--status", "NEW",
      "--css", "a{}", "--css", "b{}", "--editorMask", mask.toString, "--jsonExportRoot", "/json", "--onlyTTL"
    )
    // A repeated --out keeps the last value. Statuses are trimmed and lowercased, empty ones are
    // dropped, and they are listed last-first. The --css values join in order, and the mask file's
    // JSON object becomes the map.
    assertEquals(
      Right(ExportArgs(Paths.get("/b.ttl"), Paths.get("/tmp/export.log"), Paths.get("/var/www/html/monodicum/svgs/"),
        List("new", "done"), Map("Editor A" -> "A."), "a{}b{}", Some(Paths.get("/json")), onlyTTL = true)),
      args
    )
    // With no flags, every field takes its default.
    assertEquals(
      Right(ExportArgs(Paths.get("/tmp/out.ttl"), Paths.get("/tmp/export.log"), Paths.get("/var/www/html/monodicum/svgs/"),
        Nil, Map.empty, "", None, onlyTTL = false)),
      parse()
    )
  }

  @Test def unknownOrIncompleteFlagsAndBadMasksFail(): Unit = {
    // An unknown flag fails with the remaining arguments joined by commas; a flag without its
    // value fails the same way.
    assertEquals("Could not parse args: --bogus,1", parse("--onlyTTL", "--bogus", "1").swap.toOption.get.getMessage)
    assertEquals("Could not parse args: --out", parse("--out").swap.toOption.get.getMessage)
    // A missing mask file and JSON that is not an object both fail.
    assertTrue(parse("--editorMask", "/no/such/mask.json").isLeft)
    val notAMap = Files.createTempFile("mask", ".json")
    Files.writeString(notAMap, "[1]")
    assertTrue(parse("--editorMask", notAMap.toString).isLeft)
  }

}
