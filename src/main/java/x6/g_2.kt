/*
 * d does nothing unless y_2.p() is true. It then passes three b_2 entries to s_2.a, each with a
 * lambda that acts only on true. The CrashReport lambda further gates two call groups on s_2.g.
 */
package x6

import a7.a_2
import b7.e_2
import e6.y_2
import v6.s_2
import z6.c_2

object g_2 {

	@JvmStatic
	fun d() {
		if (!y_2.p()) {
			return
		}

		// each report feature runs its handlers only when its check reports it as enabled
		s_2.a(
			s_2.b_2.CrashReport,
			{ enabled ->
				if (enabled) {
					c_2.d.c()

					if (s_2.g(s_2.b_2.CrashShield)) {
						b_2.b()
						a_2.a()
					}

					if (s_2.g(s_2.b_2.ThreadCheck)) {
						c7.a_2.a()
					}
				}
			},
		)

		s_2.a(
			s_2.b_2.ErrorReport,
			{ enabled ->
				if (enabled) {
					e_2.d()
				}
			},
		)

		s_2.a(
			s_2.b_2.AnrReport,
			{ enabled ->
				if (enabled) {
					y6.e_2.c()
				}
			},
		)
	}
}
