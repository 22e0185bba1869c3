/*
 * Holds account metadata together with a success flag.
 */
package app.user.deletion

import app.user.account.AccountMeta

data class UserDeletionData(
  val accountMeta: AccountMeta,
  val isSuccess: Boolean
)
