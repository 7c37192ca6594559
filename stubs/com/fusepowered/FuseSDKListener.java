package com.fusepowered;

import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;

/** Stand-in for the Fuse ad network: the callbacks that FuseSDK answers with. */
public interface FuseSDKListener {
    void sessionStartReceived();

    void gameConfigurationReceived();

    void sessionLoginError(FuseError fuseError);

    void notificationWillClose();

    void notificationAction(String action);

    void accountLoginComplete(int accountType, String accountId);

    void accountLoginError(String accountId, FuseError fuseError);

    void friendAdded(String fuseId, FuseError fuseError);

    void friendRemoved(String fuseId, FuseError fuseError);

    void friendAccepted(String fuseId, FuseError fuseError);

    void friendRejected(String fuseId, FuseError fuseError);

    void friendsMigrated(String fuseId, FuseError fuseError);

    void friendsListUpdated(ArrayList<Player> players);

    void friendsListError(FuseError fuseError);

    void adAvailabilityResponse(boolean available, int errorCode);

    void adWillClose();

    void adDidShow(int adProviderNetwork, int adType);

    void adFailedToDisplay();

    void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo);

    void IAPOfferAcceptedWithObject(IAPOfferInfo iapOfferInfo);

    void timeUpdated(Date date);

    void purchaseVerification(int verified, String transactionId, String originalTransactionId);

    void virtualGoodsOfferAcceptedWithObject(VGOfferInfo vgOfferInfo);

    void didRecieveGCMRegistrationToken(String gcmRegistrationToken);
}
