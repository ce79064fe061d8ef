/*
 * Pairs a value with metadata that each operation carries along unchanged.
 */
package de.ixsafen.monodi.export

import cats.data.NonEmptyList

final case class WithMeta[M, A](data: A, meta: M) {

  def map[B](f: A => B): WithMeta[M, B] = WithMeta(f(data), meta)

  def mapWithMeta[B](f: WithMeta[M, A] => B): WithMeta[M, B] = WithMeta(f(this), meta)

  /**
   * Turns a wrapped Either into an Either of wrapped values, with meta on either side.
   */
  def split[L, R](implicit ev: A <:< Either[L, R]): Either[WithMeta[M, L], WithMeta[M, R]] =
    ev(data).fold(l => Left(WithMeta(l, meta)), r => Right(WithMeta(r, meta)))

  def sequence[B](implicit ev: A <:< NonEmptyList[B]): NonEmptyList[WithMeta[M, B]] = ev(data).map(WithMeta(_, meta))
}
