/*
 * Builds a MembersRepository around a MembersService through AppModule.membersRepository, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.members.MembersRepository;
import uk.co.valroro.disciple.core.service.members.MembersService;

public final class MembersRepositoryFactory {
  public static MembersRepository membersRepository(AppModule module, MembersService service) {
    return Preconditions.checkNotNullFromProvides(module.membersRepository(service));
  }
}
