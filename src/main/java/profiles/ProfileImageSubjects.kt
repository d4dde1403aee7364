package profiles

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.subjects.PublishSubject

/** Carries the image picked on the profile image screen to the profile details screen. */
object ProfileImageSubjects {
    @JvmField
    val selectedContentSubject: PublishSubject<ContentData> = PublishSubject.create()
}
