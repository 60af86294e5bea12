/*
 * Creates a group chat through the messages.createChat API method and can also set the new chat's
 * avatar. onExecute first reads the members from the cache so that an empty title can be filled in
 * from their names. It then builds the method call, parses the new chat id with ChatIdParser, and
 * runs DialogsAvatarChangeCmd on the chat's peer id. The result carries the id together with any
 * avatar error instead of throwing it, so callers must check error even when an id comes back.
 * Exceptions from the user lookup or from createChat itself still propagate.
 */
package com.vk.im.engine.commands.chats

import com.vk.api.internal.MethodCall
import com.vk.api.sdk.VKApiResponseParser
import com.vk.core.extensions.join
import com.vk.core.extensions.valuesList
import com.vk.im.engine.commands.BaseImEngineCmd
import com.vk.im.engine.commands.users.UsersGetByIdCmd
import com.vk.im.engine.commands.dialogs.DialogsAvatarChangeCmd
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.utils.ImDialogsUtils
import com.vk.im.engine.utils.collection.toIntCollection
import org.json.JSONObject

class CreateChatCmd(
    private val chatName:CharSequence,
    private val chatAvatar:String,
    private val userIds:kotlin.collections.List<Int>,
    
    private val casperChat:Boolean,
    private val awaitNetwork:Boolean):BaseImEngineCmd<CreateChatCmd.CreateChatResult>() {class CreateChatResult(val chatId:Int, val error:kotlin.Throwable?)

    override fun onExecute(env:com.vk.im.engine.ImEnvironment):
    CreateChatResult{
        /**
         * Only cached users are read here, so members missing from the cache add no name to a
         * generated title.
         */
        val userInfo = env.executeCommand(this, 
            UsersGetByIdCmd(userIds.toIntCollection(), 
                com.vk.im.engine.models.Source.CACHE))
        var chatName = this.chatName
        // Without a title, the chat is named after up to three other members
        if (chatName.length == 0) {
            val users = userInfo.cached.valuesList()
            // Drops the current member by id; for example, with members A, B, C and D where the
            // current member is A, the title becomes "B, C, D" through joinToString's default ", "
            // separator.
            val usersWithoutSender = users.asSequence().filter({ user ->
                user.id != 
                env.getMember().id
            })
            .take(3)
            .map({ user ->
                user.name(UserNameCase.NOM)
            })
            chatName = usersWithoutSender.joinToString()
        }
        val call = MethodCall.Builder()
        .method("messages.createChat")
        .param("user_ids", userIds.join(","))
        .textParam("title", chatName)
        .boolParam("is_disappearing", casperChat)
        .awaitNetwork(awaitNetwork)
        .build()
        val chatId = env.getApiManager().executeMethodCall(call, ChatIdParser)
        val peerId = ImDialogsUtils.makePeerId(com.vk.im.engine.models.PeerType.CHAT, chatId)
        var avatarChangeError:Throwable? = null
        /**
         * An empty avatar string means no avatar was requested, so avatarChangeError stays null.
         */
        if (chatAvatar.length > 0) {
            // A failed avatar upload does not fail the chat creation
            try {
                env.executeCommand(this, 
                    DialogsAvatarChangeCmd(peerId, chatAvatar, awaitNetwork))
            } catch (t: Exception) {
                avatarChangeError = t
            }
        }
        // Chat peer ids are the chat id offset by 2000000000
        return CreateChatResult(chatId + ImDialogsUtils.CHAT_PEER_OFFSET, avatarChangeError)
    }

    object ChatIdParser:VKApiResponseParser<Int> {
         override fun parse(response:String):Int {
            // Expects a body of the form {"response": <int>}; getInt throws a JSONException if the
            // key is missing or its value is not a number.
            return JSONObject(response).getInt("response")
        }
    }

    override fun equals(other:Any?):Boolean{
        if (this === other) 
        return true
        if (other is CreateChatCmd) 
        return chatName == other.chatName && 
        chatAvatar == other.chatAvatar && 
        userIds == other.userIds && 
        casperChat == other.casperChat && 
        awaitNetwork == other.awaitNetwork
        return false
    }

    override fun 
    hashCode():Int{
        // Each boolean field adds 1 or 0, which keeps the hash in line with the five fields that
        // equals compares.
        return (((chatName.hashCode() * 31 + chatAvatar.hashCode()) * 31 + 
        userIds.hashCode()) * 31 + (if (casperChat) 1 else 0)) * 31 + 
        (if (awaitNetwork) 1 else 0)
    }

    override fun toString():String{
        val sb = StringBuilder()
        sb.append("CreateChatCmd(" + "chatName=" + 
        chatName + ", chatAvatar=" + 
        chatAvatar + ", userIds=" + 
        userIds + ", casperChat=" + 
        casperChat + ", awaitNetwork=" + 
        awaitNetwork + ")")
        return sb.toString()
    }
}
