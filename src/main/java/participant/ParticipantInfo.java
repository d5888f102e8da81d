package participant;

import com.thread.TURBO.bridge.body.Participant;

/** The signed-in participant's id, read from the stored session. */
public class ParticipantInfo {

    private final Participant participant = new Participant();

    public String getParticipantId() {
        return participant.getPid();
    }
}
