/*
 * Success handler for LivePlayer's cached program lookup, with behaviour chosen by variant.
 * Variant 0, used on resume, logs video start, starts program timing and records the program as
 * currentProgram so a retry can close it. Any other variant, used on media start, only updates
 * current and last content with the channel and program.
 */
package app.player;

import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.connect.core.log.EventHub;

import io.reactivex.rxjava3.functions.Consumer;

public final class ProgramConsumer implements Consumer {
    public final int variant;
    public final LivePlayer player;

    public ProgramConsumer(LivePlayer livePlayer, int i) {
        this.variant = i;
        this.player = livePlayer;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.variant;
        LivePlayer livePlayer = this.player;
        switch (i) {
            case 0:
                ProgramKey programKey = (ProgramKey) obj;
                livePlayer.logVideoStart(programKey);
                livePlayer.logProgramStarted(programKey.program);
                livePlayer.currentProgram = programKey.program;
                return;
            default:
                ProgramKey programKey2 = (ProgramKey) obj;
                livePlayer.getClass();
                EventHub.getInstance().currentContent.update(livePlayer.program, programKey2.program);
                EventHub.getInstance().lastContent.update(livePlayer.program, programKey2.program);
                return;
        }
    }
}
