// Stand-in for AWS IoT for Android (aws-android-sdk-iot, not served): the IoT control-plane client, made with the app's
// credentials; the code only sets its region (which AmazonWebServiceClient turns into the endpoint).
package com.amazonaws.services.iot;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;

public class AWSIotClient extends AmazonWebServiceClient {
    private final AWSCredentialsProvider awsCredentialsProvider;

    public AWSIotClient(AWSCredentialsProvider awsCredentialsProvider) {
        super(new ClientConfiguration());
        this.awsCredentialsProvider = awsCredentialsProvider;
    }
}
