package com.symerex.client.connect.tv.modules

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Posts the recently recorded status whenever a recording action arrives.
 */
class RecentlyRecordedStatusPoster internal constructor(private val viewModel: ModuleBaseViewModel) :
    Function1<ContentData, Unit> {
    /**
     * The content data is ignored; every recording action posts the same status.
     */
    override fun invoke(contentData: ContentData) {
        this.viewModel.statusLiveData.postValue("recently-recorded")
    }
}
