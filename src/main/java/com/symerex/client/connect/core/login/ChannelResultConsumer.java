package com.symerex.client.connect.core.login;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataFactory;
import com.symerex.client.connect.core.media.UserExperienceModel;
import com.symerex.client.connect.tv.MediaResumeHandler;
import com.symerex.client.rest.data.ProgramData;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Resumes a channel through the program that aired at the saved position (kind 2, the only kind
 * used). A TBA placeholder means no program was found, so the channel itself is tuned.
 */
public final class ChannelResultConsumer implements Consumer {
    public final int kind;
    public final MediaResumeHandler resumer;
    public final UserExperienceModel userExperience;

    public ChannelResultConsumer(int kind, MediaResumeHandler mediaResumeHandler, UserExperienceModel userExperienceModel) {
        this.kind = kind;
        this.resumer = mediaResumeHandler;
        this.userExperience = userExperienceModel;
    }

    @Override
    public final void accept(Object obj) {
        ProgramData program = (ProgramData) obj;
        ContentData content = ContentDataFactory.fromProgram(program);
        if (content.isTbaProgram()) {
            resumer.resumeChannel(program.channel_id);
        } else {
            resumer.resumeProgram(content, userExperience);
        }
    }
}
