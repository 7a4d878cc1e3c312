/*
 * Replaces mirai's implementation in tests: bots it builds log in without a network, replay
 * standard-input lines as mirai events, and print messages sent to contacts.
 */
package stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import lombok.SneakyThrows;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.scaffold.MethodGraph;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.mamoe.mirai.Bot;
import net.mamoe.mirai.BotFactory;
import net.mamoe.mirai.contact.Contact;
import net.mamoe.mirai.contact.Friend;
import net.mamoe.mirai.contact.Group;
import net.mamoe.mirai.contact.Member;
import net.mamoe.mirai.contact.MemberPermission;
import net.mamoe.mirai.contact.Stranger;
import net.mamoe.mirai.event.Event;
import net.mamoe.mirai.event.EventKt;
import net.mamoe.mirai.event.events.FriendMessageEvent;
import net.mamoe.mirai.event.events.GroupMessageEvent;
import net.mamoe.mirai.event.events.StrangerAddEvent;
import net.mamoe.mirai.internal.MiraiImpl;
import net.mamoe.mirai.internal.event.EventChannelToEventDispatcherAdapter;
import net.mamoe.mirai.message.data.Message;
import net.mamoe.mirai.message.data.MessageChain;
import net.mamoe.mirai.message.data.MessageUtils;
import net.mamoe.mirai.message.data.OnlineMessageSource;
import net.mamoe.mirai.message.data.PlainText;
import net.mamoe.mirai.utils.MiraiLogger;

/**
 * QQ服务器的替身：不是QQ，不连网络，只在本机、只在测试类路径上运行。
 * mirai用ServiceLoader取第一个IMirai，测试类路径排在mirai-core-jvm之前，所以选中它。
 * BotFactory给出的bot登录立即成功；之后标准输入的每一行是一个QQ用户的动作，变成真正的mirai事件广播：
 * friend QQ TEXT（好友消息）、group GROUP QQ TEXT（群消息）、stranger QQ（新陌生人）。
 * 发给好友、群、群员或陌生人的消息打印在标准输出上：to ID: TEXT
 */
public class QqServer extends MiraiImpl {

    @Override
    public BotFactory getBotFactory() {
        // Only the qq number is used; the password and BotConfiguration given to newBot are
        // ignored, unlike mirai, where they drive login and the working and cache directories.
        return make(BotFactory.class, (proxy, method, args) -> bot((long) args[0]));
    }

    /**
     * 交给GlobalEventChannel背后的通道，而不是mirai内部bot自己的分发器
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object broadcastEvent(Event event, Continuation<? super Unit> continuation) {
        return EventChannelToEventDispatcherAdapter.Companion.getInstance().broadcastEventImpl(event, (Continuation) continuation);
    }

    private static Bot bot(long qq) {
        MiraiLogger logger = MiraiLogger.Factory.INSTANCE.create(QqServer.class, "Bot." + qq);
        Bot[] bot = new Bot[1];
        bot[0] = make(Bot.class, (proxy, method, args) -> switch (method.getName()) {
            case "getId" -> qq;
            case "getLogger" -> logger;
            // Returns at once without contacting any server, unlike mirai's login, which suspends
            // until the bot is online.
            case "login" -> {
                // StartBot在login返回后才在同一线程注册监听，等这个线程结束再读输入
                Thread starter = Thread.currentThread();
                new Thread(() -> hear(bot[0], starter)).start();
                yield Unit.INSTANCE;
            }
            default -> null;
        });
        return bot[0];
    }

    @SneakyThrows
    private static void hear(Bot bot, Thread starter) {
        starter.join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            Event event;
            try {
                event = event(bot, line);
            } catch (RuntimeException e) {
                System.err.println("unreadable line, skipped: " + line);
                continue;
            }
            EventKt.broadcast(event);
        }
    }

    private static Event event(Bot bot, String line) {
        String[] words = line.split(" ", line.startsWith("group ") ? 4 : 3);
        int time = (int) (System.currentTimeMillis() / 1000);
        return switch (words[0]) {
            case "friend" -> {
                Friend friend = contact(Friend.class, bot, words[1], null);
                yield new FriendMessageEvent(friend, message(OnlineMessageSource.Incoming.FromFriend.class, bot, friend, friend, words[2]), time);
            }
            case "group" -> {
                Group group = contact(Group.class, bot, words[1], null);
                Member member = contact(Member.class, bot, words[2], group);
                yield new GroupMessageEvent(words[2], MemberPermission.MEMBER, member,
                        message(OnlineMessageSource.Incoming.FromGroup.class, bot, member, group, words[3]), time);
            }
            case "stranger" -> new StrangerAddEvent(contact(Stranger.class, bot, words[1], null));
            default -> throw new IllegalArgumentException(line);
        };
    }

    private static <T> T contact(Class<T> type, Bot bot, String id, Group group) {
        long number = Long.parseLong(id);
        return make(type, (proxy, method, args) -> switch (method.getName()) {
            case "getId" -> number;
            case "getBot" -> bot;
            case "getGroup" -> group;
            case "sendMessage" -> {
                System.out.println("to " + number + ": " + ((Message) args[0]).contentToString());
                yield null;
            }
            default -> null;
        });
    }

    private static MessageChain message(Class<? extends OnlineMessageSource> type, Bot bot, Contact sender, Contact subject, String text) {
        OnlineMessageSource source = make(type, (proxy, method, args) -> switch (method.getName()) {
            case "getBot", "getTarget" -> bot;
            case "getSender" -> sender;
            case "getSubject" -> subject;
            default -> null;
        });
        return MessageUtils.newChain(source, new PlainText(text));
    }

    /**
     * 用ByteBuddy从接口或抽象类造出替身，抽象方法都交给answer
     */
    @SneakyThrows
    private static <T> T make(Class<T> type, InvocationHandler answer) {
        return new ByteBuddy().with(MethodGraph.Compiler.Default.forJVMHierarchy()).subclass(type)
                .method(ElementMatchers.isAbstract()).intercept(InvocationHandlerAdapter.of(answer))
                .make().load(type.getClassLoader()).getLoaded().getDeclaredConstructor().newInstance();
    }
}
