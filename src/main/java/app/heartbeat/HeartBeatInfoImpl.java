package app.heartbeat;

import f7.d_2;
import f7.q_2;

import java.util.Iterator;
import java.util.Set;

public class HeartBeatInfoImpl implements HeartBeatInfo {
    private final String baseInfo;
    private final HeartBeatController heartBeatStore;

    /**
     * The container's HeartBeats are joined once here; the store's are joined again on every
     * getHeartBeatCode call.
     */
    HeartBeatInfoImpl(final Set<HeartBeat> set, final HeartBeatController store){
        this.baseInfo = joinHeartBeats(set);
        this.heartBeatStore = store;
    }

    public static d_2<HeartBeatInfo> createComponent(){
        return d_2.a(HeartBeatInfo.class)
                .b(q_2.k(HeartBeat.class))
                .f(HeartBeatInfoFactory.getInstance())
                .d();
    }

    /**
     * Writes name/version pairs separated by one space, with none after the last, e.g. "a/1 b/2".
     */
    private static String joinHeartBeats(final Set<HeartBeat> set){
        final StringBuilder stringBuilder = new StringBuilder();
        for(final Iterator<HeartBeat> iterator = set.iterator() ;  iterator.hasNext() ; ){
            final HeartBeat heartBeat = iterator.next();
            stringBuilder.append(heartBeat.getName());
            stringBuilder.append('/');
            stringBuilder.append(heartBeat.getVersion());

            if(iterator.hasNext()){
                stringBuilder.append(' ');
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public String getHeartBeatCode() {
        // The empty check keeps a trailing space off the result.
        if(heartBeatStore.getHeartBeats().isEmpty()){
            return this.baseInfo;
        }else{
            return this.baseInfo + ' ' + joinHeartBeats(heartBeatStore.getHeartBeats());
        }
    }
}
