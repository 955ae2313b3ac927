/*
 * Holds eighteen optional int32 values for protobuf nano encoding, where null means the field is
 * absent. computeSerializedSize and writeTo both walk the fields in number order and skip nulls,
 * so the reported size matches the bytes written. mergeFrom reads tags until the input ends and
 * fills the matching field. Tags it does not recognise are kept by the base class and written
 * after the known fields, so a decode followed by an encode preserves them.
 */
package gamification.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Message with eighteen optional int32 fields.
 */
public final class IntFieldsMessage extends
		ExtendableMessageNano<IntFieldsMessage> implements Cloneable {
	/**
	 * The number in each name is the protobuf field number. A field set to zero is still written;
	 * only a null field is left out.
	 */
	private Integer field1 = null;
	private Integer field2 = null;
	private Integer field3 = null;
	private Integer field4 = null;
	private Integer field5 = null;
	private Integer field6 = null;
	private Integer field7 = null;
	private Integer field8 = null;
	private Integer field9 = null;
	private Integer field10 = null;
	private Integer field11 = null;
	private Integer field12 = null;
	private Integer field13 = null;
	private Integer field14 = null;
	private Integer field15 = null;
	private Integer field16 = null;
	private Integer field17 = null;
	private Integer field18 = null;

	public IntFieldsMessage() {
		super();
		this.unknownFieldData = null;
		// -1 marks the size as not yet computed, so the base class computes it the first time it
		// is asked for.
		this.cachedSize = -1;
	}

	@Override
	final public IntFieldsMessage clone() {
		try {
			// The class implements Cloneable, so this exception is not expected and is turned into
			// an AssertionError. The Integer fields can be shared between copies because Integer
			// is immutable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	final protected int computeSerializedSize() {
		int size = super.computeSerializedSize();
		if (this.field1 != null) {
			// Each entry counts the tag plus the varint value. Field 1 set to 150 costs one tag
			// byte and two value bytes, 3 in all, while a negative value costs ten value bytes.
			size += CodedOutputByteBufferNano.computeInt32Size(1, this.field1);
		}
		if (this.field2 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(2, this.field2);
		}
		if (this.field3 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(3, this.field3);
		}
		if (this.field4 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(4, this.field4);
		}
		if (this.field5 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(5, this.field5);
		}
		if (this.field6 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(6, this.field6);
		}
		if (this.field7 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(7, this.field7);
		}
		if (this.field8 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(8, this.field8);
		}
		if (this.field9 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(9, this.field9);
		}
		if (this.field10 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(10, this.field10);
		}
		if (this.field11 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(11, this.field11);
		}
		if (this.field12 != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(12, this.field12);
		}
		if (this.field13 != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(13, this.field13);
		}
		if (this.field14 != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(14, this.field14);
		}
		if (this.field15 != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(15, this.field15);
		}
		if (this.field16 != null) {
			// From field 16 on, the tag 16 << 3 = 128 no longer fits in one varint byte, so each
			// entry costs one more byte.
			size += CodedOutputByteBufferNano
					.computeInt32Size(16, this.field16);
		}
		if (this.field17 != null) {
			size += CodedOutputByteBufferNano
					.computeInt32Size(17, this.field17);
		}
		if (this.field18 != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(18,
					this.field18.intValue());
		}
		return size;
	}

	@Override
	public final MessageNano mergeFrom(final CodedInputByteBufferNano input)
			throws IOException {
		while (true) {
			// A tag is the field number shifted left three bits, with wire type 0 for varint:
			// field 1 gives 8 and field 18 gives 144. readTag returns 0 at the end of the input.
			final int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			case 8: {
				// If a field appears more than once in the input, the last value read wins.
				this.field1 = input.readInt32();
				continue;
			}
			case 16: {
				this.field2 = input.readInt32();
				continue;
			}
			case 24: {
				this.field3 = input.readInt32();
				continue;
			}
			case 32: {
				this.field4 = input.readInt32();
				continue;
			}
			case 40: {
				this.field5 = input.readInt32();
				continue;
			}
			case 48: {
				this.field6 = input.readInt32();
				continue;
			}
			case 56: {
				this.field7 = input.readInt32();
				continue;
			}
			case 64: {
				this.field8 = input.readInt32();
				continue;
			}
			case 72: {
				this.field9 = input.readInt32();
				continue;
			}
			case 80: {
				this.field10 = input.readInt32();
				continue;
			}
			case 88: {
				this.field11 = input.readInt32();
				continue;
			}
			case 96: {
				this.field12 = input.readInt32();
				continue;
			}
			case 104: {
				this.field13 = input.readInt32();
				continue;
			}
			case 112: {
				this.field14 = input.readInt32();
				continue;
			}
			case 120: {
				this.field15 = input.readInt32();
				continue;
			}
			case 128: {
				this.field16 = input.readInt32();
				continue;
			}
			case 136: {
				this.field17 = input.readInt32();
				continue;
			}
			case 144: {
				this.field18 = input.readInt32();
				continue;
			}
			default: {
				// Any other tag goes to the base class, including a known field number with
				// another wire type, such as 10 for field 1. If the base class declines it, as
				// with an end-group tag, parsing stops here.
				if (!super.storeUnknownField(input, tag)) {
					return this;
				}
				continue;
			}
			}
		}
	}

	@Override
	public final void writeTo(final CodedOutputByteBufferNano output)
			throws IOException {
		if (this.field1 != null) {
			// Writes in increasing field number, the same order computeSerializedSize counted in.
			output.writeInt32(1, this.field1);
		}
		if (this.field2 != null) {
			output.writeInt32(2, this.field2);
		}
		if (this.field3 != null) {
			output.writeInt32(3, this.field3);
		}
		if (this.field4 != null) {
			output.writeInt32(4, this.field4);
		}
		if (this.field5 != null) {
			output.writeInt32(5, this.field5);
		}
		if (this.field6 != null) {
			output.writeInt32(6, this.field6);
		}
		if (this.field7 != null) {
			output.writeInt32(7, this.field7);
		}
		if (this.field8 != null) {
			output.writeInt32(8, this.field8);
		}
		if (this.field9 != null) {
			output.writeInt32(9, this.field9);
		}
		if (this.field10 != null) {
			output.writeInt32(10, this.field10);
		}
		if (this.field11 != null) {
			output.writeInt32(11, this.field11);
		}
		if (this.field12 != null) {
			output.writeInt32(12, this.field12);
		}
		if (this.field13 != null) {
			output.writeInt32(13, this.field13);
		}
		if (this.field14 != null) {
			output.writeInt32(14, this.field14);
		}
		if (this.field15 != null) {
			output.writeInt32(15, this.field15);
		}
		if (this.field16 != null) {
			output.writeInt32(16, this.field16);
		}
		if (this.field17 != null) {
			output.writeInt32(17, this.field17);
		}
		if (this.field18 != null) {
			output.writeInt32(18, this.field18);
		}
		// Unknown fields stored by mergeFrom are written last, after every known field.
		super.writeTo(output);
	}
}
