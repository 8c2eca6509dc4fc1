/*
 * Declares a single stateless marker object with no members.
 */
package uk.co.valroro.disciple.core.kernel.list

object NoChange
