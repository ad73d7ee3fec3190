/*
 * Produces a heartbeat code string of name/version pairs. Pairs from the component set are joined
 * once, at construction, into baseInfo. Pairs from the HeartBeatController are joined again on
 * every getHeartBeatCode call and appended after a space.
 */
package app.heartbeat;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class HeartBeatInfoImpl implements HeartBeatInfo {
    private final String baseInfo;
    private final HeartBeatController heartBeatStore;

    HeartBeatInfoImpl(final Set<HeartBeat> set, final HeartBeatController store){
        this.baseInfo = joinHeartBeats(set);
        this.heartBeatStore = store;
    }

    public static Component<HeartBeatInfo> createComponent(){
        return Component.builder(HeartBeatInfo.class)
                .add(Dependency.setOf(HeartBeat.class))
                .factory(HeartBeatInfoFactory.getInstance())
                .build();
    }

    /**
     * Joins entries as name/version with single spaces and no trailing space. For example, a 1.0
     * and b 2 give "a/1.0 b/2", and an empty set gives an empty string. Order follows the set's
     * iterator.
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
        // With no controller entries the code is baseInfo alone, with no trailing space.
        if(heartBeatStore.getHeartBeats().isEmpty()){
            return this.baseInfo;
        }else{
            return this.baseInfo + ' ' + joinHeartBeats(heartBeatStore.getHeartBeats());
        }
    }
}
