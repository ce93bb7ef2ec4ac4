// Stand-in for the ad SDK's listener interface (outside code, not served by any
// registry): the callbacks that WordBlastMidlet implements and AdController calls.
public interface AdListener {

    void startMainApp();

    void resumeMainApp();
}
