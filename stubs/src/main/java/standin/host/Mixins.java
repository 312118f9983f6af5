/*
 * Stand-in for the Mixin runtime, accessors only. Reads the mixin configs named by the mods' fabric.mod.json
 * ("package" + "client"/"mixins" lists) and generates, with ASM, one subclass of ContainerScreen implementing every
 * listed interface; each @Accessor("field") method returns that (possibly protected) field of the screen.
 */
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

final class Mixins {
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String BASE = Type.getInternalName(ContainerScreen.class);

    /** The generated screen class for the given mixin config resources. */
    static Class<? extends ContainerScreen> containerScreen(List<String> configs) throws Exception {
        var loader = Thread.currentThread().getContextClassLoader();
        var interfaces = new ArrayList<String>();
        for (var config : configs) {
            JsonObject json;
            try (var in = new InputStreamReader(loader.getResource(config).openStream(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(in).getAsJsonObject();
            }
            for (var list : new String[] {"mixins", "client"}) if (json.has(list))
                json.getAsJsonArray(list).forEach(n -> interfaces.add(json.get("package").getAsString() + "." + n.getAsString()));
        }
        String name = "standin/host/MixedContainerScreen";
        var cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        // Real Mixin changes ContainerScreen itself so that every such screen implements the
        // accessor interfaces; here only this generated subclass does, which Host.openContainer
        // uses.
        cw.visit(Opcodes.V21, Opcodes.ACC_PUBLIC, name, null, BASE,
                interfaces.stream().map(i -> i.replace('.', '/')).toArray(String[]::new));
        String ctor = "(Lnet/minecraft/world/inventory/ChestMenu;Lnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/network/chat/Component;)V";
        var init = cw.visitMethod(Opcodes.ACC_PUBLIC, "<init>", ctor, null, null);
        init.visitVarInsn(Opcodes.ALOAD, 0); init.visitVarInsn(Opcodes.ALOAD, 1); init.visitVarInsn(Opcodes.ALOAD, 2); init.visitVarInsn(Opcodes.ALOAD, 3);
        init.visitMethodInsn(Opcodes.INVOKESPECIAL, BASE, "<init>", ctor, false);
        init.visitInsn(Opcodes.RETURN); init.visitMaxs(0, 0); init.visitEnd();
        for (var itf : interfaces) {
            try (var in = loader.getResourceAsStream(itf.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] ex) {
                        return new MethodVisitor(Opcodes.ASM9) {
                            @Override public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                                if (!ACCESSOR.equals(annotation)) return null;
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    // Real Mixin infers the field name from an accessor without a
                                    // value and makes a setter from a void one-argument method;
                                    // here only an explicit value is used, and each accessor
                                    // becomes a getter.
                                    @Override public void visit(String key, Object value) { getter(cw, method, desc, (String) value); }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        return new ClassLoader(loader) {
            Class<?> define() { return defineClass(name.replace('/', '.'), bytes, 0, bytes.length); }
        }.define().asSubclass(ContainerScreen.class);
    }

    private static void getter(ClassWriter cw, String method, String desc, String fieldName) {
        Field field = null;
        for (Class<?> c = ContainerScreen.class; field == null && c != null; c = c.getSuperclass())
            try { field = c.getDeclaredField(fieldName); } catch (NoSuchFieldException e) { /* look further up */ }
        if (field == null) throw new IllegalStateException("No field " + fieldName + " for accessor " + method);
        var type = Type.getType(field.getType());
        var mv = cw.visitMethod(Opcodes.ACC_PUBLIC, method, desc, null, null);
        mv.visitVarInsn(Opcodes.ALOAD, 0);
        mv.visitFieldInsn(Opcodes.GETFIELD, Type.getInternalName(field.getDeclaringClass()), fieldName, type.getDescriptor());
        mv.visitInsn(type.getOpcode(Opcodes.IRETURN)); mv.visitMaxs(0, 0); mv.visitEnd();
    }
}
