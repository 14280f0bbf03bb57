/*
 * Builds messages from a list of messaging data by scattering one gather task per entry that is
 * not an acknowledgment, all sharing the caller's Timer and duration. Each task receives the
 * handler registered for its entry's type along with the registries and regulator. When the
 * scatter finishes, the listener gets either the gathered Message error with a null list, or the
 * gathered messages filtered down to ids found in the input list.
 */
package galnofen.android.messaging.impl.assembler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import galnofen.android.impl.app.AppRegulator;
import galnofen.android.impl.util.CompleteListener;
import galnofen.android.impl.util.parallel.Gather;
import galnofen.android.impl.util.parallel.Scatter;
import galnofen.android.messaging.Message;
import galnofen.android.messaging.impl.AddressFactoryRegistry;
import galnofen.android.messaging.impl.MessageHandler;
import galnofen.android.messaging.impl.MessagingData;
import galnofen.android.messaging.impl.MessagingHandlerRegistry;

public class MultipleMessageAssembler  {
	
	private final AddressFactoryRegistry addressFactoryRegistry;
	private final MessagingHandlerRegistry messageHandlerReg;
	private final AppRegulator appRegulator;
	/**
	 * Read twice: once to create tasks and again, inside the completion callback, to build the
	 * allowed id list, so changes made between the two reads affect the filter.
	 */
	private final ArrayList<MessagingData> messagingDataList;
	
	public MultipleMessageAssembler(ArrayList<MessagingData> messagingDataList, AddressFactoryRegistry addressFactoryRegistry, MessagingHandlerRegistry messageHandlerReg, AppRegulator appRegulator) {
		this.addressFactoryRegistry = addressFactoryRegistry;
		this.messageHandlerReg = messageHandlerReg;
		this.appRegulator = appRegulator;
		this.messagingDataList = messagingDataList;
	}
	
	public void assemble(Timer timer, final long duration, final TimeUnit unit, final CompleteListener<ArrayList<Message>, Exception> listener) throws Exception {
		Scatter scatter = new Scatter(timer);
		for(MessagingData messagingData : this.messagingDataList) {
			// Entries where isAcknowledgment is true get no task, but their ids still count in the
			// filter below.
			if(!messagingData.isAcknowledgment()) {
				MessageHandler<Message,?,?,?> handler = messageHandlerReg.getMessageHandler(messagingData.getType());
				GatherMessageTask t = new GatherMessageTask(messagingData, addressFactoryRegistry, handler, appRegulator, timer, duration);
				scatter.add(t);
			}
		}
		scatter.execute(new CompleteListener<Gather,TimeoutException>() {
			@Override
			public void onComplete(Gather obj, TimeoutException exception) {
				// Any Message error fails the whole batch; no partial list is delivered.
				if(obj.hasError(Message.class)) {
					listener.onComplete(null, obj.getError(Message.class));
				} else {
					ArrayList<Message> messages = obj.getValues(Message.class);
					ArrayList<Message> result = new ArrayList<Message>();
					ArrayList<String> messagingDataIds = new ArrayList<String>();
					for(MessagingData messagingData : messagingDataList) {
						messagingDataIds.add(messagingData.getMessageId());
					}
					// keep only messages whose id belongs to the requested messaging data
					for(Message message: messages) {
						// Messages with a null id are always dropped. For example, input ids [a,
						// b] and gathered ids [b, c, null] give a result holding just b.
						if(message.getMessageId() != null) {
							if(messagingDataIds.contains(message.getMessageId())) {
								result.add(message);
							}
						}
					}
					listener.onComplete(result, null);
				}

			}
		});
	}
	
}
