package appconfig;

public class Config {

    // FeedbackActivity posts its form here.
    public static final String endpointUrl = "http://assets.example/newnameart/feedback.php";
}
