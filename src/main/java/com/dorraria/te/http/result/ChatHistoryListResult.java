/*
 * Response for chat history whose data holds MsgBean records, and turns them into EMMessage
 * objects. Each record has its type, body, direction, status, flags, ids, time and a sessionId
 * attribute copied across, keeping list order.
 */
package com.dorraria.te.http.result;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.dorraria.te.http.bean.MsgBean;

import java.io.File;
import java.util.ArrayList;

public class ChatHistoryListResult extends BaseResult {
	public ReturnData data;

	public class ReturnData {

		public ArrayList<MsgBean> list;

		/**
		 * Builds a new list on each call from the enclosing result's data.list, in input order.
		 * data, its list and each bean's direct and status must be non-null, and so must body for
		 * TXT, IMAGE and VOICE records; otherwise a NullPointerException ends the call.
		 */
		public ArrayList<EMMessage> getEmMsmList() {
			ArrayList<EMMessage> emList = new ArrayList<EMMessage>();

			for (MsgBean bean : data.list) {
				EMMessage emMsm = new EMMessage();
				
				// Type names match ignoring case. A record whose type is none of TXT, IMAGE or
				// VOICE gets no type or body set here but is still added.
				if ("TXT".equalsIgnoreCase(bean.type)) {
					emMsm.setType(EMMessage.Type.TXT);
					TextMessageBody txtBody = new TextMessageBody(
							bean.body.message);
					emMsm.addBody(txtBody);
				} else if ("IMAGE".equalsIgnoreCase(bean.type)) {
					emMsm.setType(EMMessage.Type.IMAGE);

					ImageMessageBody imageBody = new ImageMessageBody();
					// The image file name comes from the top-level filename field, while the voice
					// branch uses body.fileName.
					imageBody.setFileName(bean.filename);
					
					imageBody.setLocalUrl(bean.body.localUrl);
					imageBody.setRemoteUrl(bean.body.remoteUrl);
					imageBody.setThumbnailSecret(bean.body.thumbnailSecret);
					imageBody.setThumbnailUrl(bean.body.thumbnailUrl);

					emMsm.addBody(imageBody);
				} else if ("VOICE".equalsIgnoreCase(bean.type)) {
					emMsm.setType(EMMessage.Type.VOICE);

					// The voice body is built from a File at body.localUrl and the top-level
					// length; its local URL is then set again explicitly.
					VoiceMessageBody voiceBody = new VoiceMessageBody(new File(
							bean.body.localUrl), bean.length);
					voiceBody.setFileName(bean.body.fileName);
					voiceBody.setLocalUrl(bean.body.localUrl);
					voiceBody.setRemoteUrl(bean.body.remoteUrl);
					emMsm.addBody(voiceBody);
				}
				
				emMsm.setAcked(bean.acked);
				emMsm.setChatType(bean.chatType);

				// A direction other than RECEIVE or SEND leaves direct as it was.
				if(bean.direct.equalsIgnoreCase("RECEIVE"))
					emMsm.direct = EMMessage.Direct.RECEIVE;
				else if(bean.direct.equalsIgnoreCase("SEND"))
					emMsm.direct = EMMessage.Direct.SEND; 
				
				// Status is matched to one of four values, ignoring case; any other string leaves
				// status as it was.
				if(bean.status.equalsIgnoreCase("SUCCESS"))
					emMsm.status = EMMessage.Status.SUCCESS; 
				else if(bean.status.equalsIgnoreCase("FAIL"))
					emMsm.status = EMMessage.Status.FAIL; 
				else if(bean.status.equalsIgnoreCase("INPROGRESS"))
					emMsm.status = EMMessage.Status.INPROGRESS; 
				else if(bean.status.equalsIgnoreCase("CREATE"))
					emMsm.status = EMMessage.Status.CREATE; 

				emMsm.setDelivered(bean.delivered);
				emMsm.setFrom(bean.from);
				emMsm.setListened(bean.listened);
				emMsm.setMsgId(bean.msgId);
				emMsm.setMsgTime(bean.msgTime);
				emMsm.setTo(bean.to);
				// sessionId is stored as a string attribute under the key "sessionId".
				emMsm.setAttribute("sessionId", bean.sessionId);
				
				emList.add(emMsm);
			}
			return emList;
		}
	}
}
