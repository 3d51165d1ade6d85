// Runs the real RocketMQ name server (127.0.0.1:9876) and one broker in this JVM, for local runs
// and tests. Not part of the product. Settings: conf/broker.conf; logs under logs/.
package stubs.rocketmq;

import org.apache.rocketmq.broker.BrokerStartup;
import org.apache.rocketmq.namesrv.NamesrvStartup;

public final class BrokerRunner {

    private BrokerRunner() {
    }

    public static void main(String[] args) throws Exception {
        String home = System.getProperty("rocketmq.home.dir");
        NamesrvStartup.main0(new String[0]);
        BrokerStartup.start(BrokerStartup.createBrokerController(new String[] {"-c", home + "/conf/broker.conf"}));
        System.out.println("RocketMQ name server 127.0.0.1:9876 and broker are up");
    }
}
