/*
 * Holds a PublishSubject of album holders and exposes it only as an Observable, so subscribers
 * receive only holders emitted after they subscribe.
 */
package app.music2

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbum

class AlbumSubject {

  private var subject: Subject<AlbumHolder> = PublishSubject.create()

  fun observeAlbum(): Observable<AlbumHolder> =
      subject.hide()

  class AlbumHolder() {
    var album: MusicAlbum? = null
  }
}
