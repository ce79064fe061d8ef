/*
 * Two helpers: a string's SHA-256 as lowercase hex, and an update of a list's head.
 */
package de.ixsafen.monodi

import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object Util {

  def sha256(s: String): String =
    MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)).map("%02x".format(_)).mkString

  def updateHeadOrCreate[A](as: List[A], f: A => A, default: A): List[A] = as match {
    case head :: tail => f(head) :: tail
    // An empty list yields List(default), and f is not applied to it.
    case Nil          => List(default)
  }

}
