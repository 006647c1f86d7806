// Stand-in of the valvadex agent: a Java agent that merges each @Weaving class into the library class of the same name.
package valvadex.agent;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

public class WeavingAgent implements ClassFileTransformer, Opcodes {
	private static final String WEAVING = "Lvalvadex/agent/api/weaving/Weaving;";
	private static final String ORIGIN = "valvadex/agent/api/weaving/OriginMethod";

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new WeavingAgent());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		try {
			ClassReader reader = new ClassReader(bytes);
			if (!isWeaving(read(reader, ClassReader.SKIP_CODE))) {
				return null;
			}
			ClassNode weaving = read(reader, ClassReader.SKIP_FRAMES);
			// The first class file of this name is the plug-in's; the next one is the library's.
			Enumeration<URL> found = loader.getResources(name + ".class");
			found.nextElement();
			ClassNode target;
			try (InputStream in = found.nextElement().openStream()) {
				target = read(new ClassReader(in), ClassReader.SKIP_FRAMES);
			}
			for (MethodNode method : weaving.methods) {
				if ((method.access & ACC_ABSTRACT) != 0) {
					continue;
				}
				MethodNode origin = find(target, method);
				if (method.name.equals("<init>")) {
					appendConstructor(origin, method);
				} else {
					if (origin != null) {
						origin.name = origin.name + "$origin";
						callOrigin(target.name, origin, method);
					}
					target.methods.add(method);
				}
			}
			// The library's class files are Java 6, which the JVM verifies without stack map frames.
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			target.accept(writer);
			return writer.toByteArray();
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	private static ClassNode read(ClassReader reader, int flags) {
		ClassNode node = new ClassNode();
		reader.accept(node, flags);
		return node;
	}

	private static boolean isWeaving(ClassNode node) {
		if (node.invisibleAnnotations != null) {
			for (AnnotationNode annotation : node.invisibleAnnotations) {
				if (annotation.desc.equals(WEAVING)) {
					return true;
				}
			}
		}
		return false;
	}

	private static MethodNode find(ClassNode node, MethodNode method) {
		for (MethodNode m : node.methods) {
			if (m.name.equals(method.name) && m.desc.equals(method.desc)) {
				return m;
			}
		}
		return null;
	}

	/** Replaces each OriginMethod.call() with a call of the original method with the same arguments. */
	private static void callOrigin(String owner, MethodNode origin, MethodNode method) {
		boolean isStatic = (origin.access & ACC_STATIC) != 0;
		for (AbstractInsnNode insn : method.instructions.toArray()) {
			if (insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals(ORIGIN)) {
				InsnList call = new InsnList();
				int slot = 0;
				if (!isStatic) {
					call.add(new VarInsnNode(ALOAD, slot++));
				}
				for (Type arg : Type.getArgumentTypes(origin.desc)) {
					call.add(new VarInsnNode(arg.getOpcode(ILOAD), slot));
					slot += arg.getSize();
				}
				call.add(new MethodInsnNode(isStatic ? INVOKESTATIC : INVOKESPECIAL, owner, origin.name, origin.desc, false));
				method.instructions.insert(insn, call);
				method.instructions.remove(insn);
			}
		}
	}

	/** Moves the code after the plug-in constructor's super() call to the end of the library's constructor. */
	private static void appendConstructor(MethodNode origin, MethodNode method) {
		AbstractInsnNode superCall = method.instructions.getFirst();
		while (!(superCall instanceof MethodInsnNode && ((MethodInsnNode) superCall).name.equals("<init>"))) {
			superCall = superCall.getNext();
		}
		LabelNode end = new LabelNode();
		for (AbstractInsnNode insn : origin.instructions.toArray()) {
			if (insn.getOpcode() == RETURN) {
				origin.instructions.set(insn, new JumpInsnNode(GOTO, end));
			}
		}
		origin.instructions.add(end);
		while (superCall.getNext() != null) {
			AbstractInsnNode insn = superCall.getNext();
			method.instructions.remove(insn);
			origin.instructions.add(insn);
		}
		origin.tryCatchBlocks.addAll(method.tryCatchBlocks);
	}
}
